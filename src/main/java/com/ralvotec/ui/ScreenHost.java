/*
 * the contract for a screen that is shown or hidden, holds its stage, header model and block
 * screen, and accepts actions through runOnShow.
 */
package com.ralvotec.ui;

import javafx.stage.Stage;

public interface ScreenHost {
    public void show();

    public void hide();

    HeaderModel getHeaderModel();

    void setHeaderModel(HeaderModel model);

    Stage getStage();

    void setStage(Stage stage);

    BlockScreenPane getBlockScreen();

    void setBlockScreen(BlockScreenPane blockScreen);

    void runOnShow(Runnable action);
}
