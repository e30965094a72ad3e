package com.ralvotec.ui;

import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * Controls how we allow a list to be dragged into another.
 */
public class ListDragController<T> {

    @FunctionalInterface
    public interface DragListener<T> {
        /**
         * Called when a T has been dragged into the target list.
         * @param dragged the dragged item
         */
        void onDrag(final T dragged);
    }

    // the list where the drag starts and the list where it can be dropped
    private final ListView<T> sourceListView;
    private final ListView<T> targetListView;
    private DragListener<T> dragListener;
    private T draggedItem;

    /**
     * Make it able for someone to drop an item from <code>sourceListView</code> to <code>targetListView</code>.
     * Call <code>setDragListener</code> to setup the behavior of what happens when a T is dragged in.
     *
     * @param sourceListView the list where the drag must start
     * @param targetListView the list where one can drop an item
     */
    public ListDragController(ListView<T> sourceListView, ListView<T> targetListView) {
        this.sourceListView = sourceListView;
        this.targetListView = targetListView;
    }

    /**
     * Configure the behavior when an item is dragged and dropped in the other list and completes the setup.
     * @param dragHandler the handler to call to resolve the drag
     */
    public void setDragListener(DragListener<T> dragHandler) {
        this.dragListener = dragHandler;
        init();
    }

    private void init() {
        this.sourceListView.setOnDragDetected(event -> {
            // everytime a drag is detected, store the item being dragged.
            draggedItem = sourceListView.getSelectionModel().getSelectedItem();

            if(draggedItem != null) {
                Dragboard dragboard = sourceListView.startDragAndDrop(TransferMode.ANY);

                Image dragImage = createDragImage(draggedItem);

                if(dragImage != null) {
                    dragboard.setDragView(dragImage);
                }

                ClipboardContent content = new ClipboardContent();
                content.putString("N/A");
                dragboard.setContent(content);
            }

            event.consume();
        });

        this.targetListView.setOnDragOver(dragEvent -> {
            // show to the user that it is an actual gesture target
            if (draggedItem != null && dragEvent.getGestureSource() == sourceListView) {
                dragEvent.acceptTransferModes(TransferMode.ANY);
            }

            dragEvent.consume();
        });

            this.targetListView.setOnDragDropped(dragEvent -> {
                // we kept a handle on the item that was dragged, use it to manipulate.
                if(draggedItem != null) {
                    dragEvent.setDropCompleted(true);
                    dragEvent.consume();
                    dragListener.onDrag(draggedItem);
                }
                else {
                    dragEvent.consume();
                }
            });
    }

    /**
     * @param draggedItem the item to drag.
     * @return the drag image to show when dragging, or null if there is none.
     */
    protected Image createDragImage(T draggedItem) {
        return null;
    }
}
