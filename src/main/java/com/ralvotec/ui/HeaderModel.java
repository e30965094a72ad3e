/*
 * Interface with no methods, so implementing it adds no obligations.
 */
package com.ralvotec.ui;

public interface HeaderModel {
}
