/*
 * Request listener; results and errors arrive as Object, so receivers cast them.
 */
package com.mivetra.az.models;

public interface MyCallback {

	void onResponce(Object object);

	void onError(Object object);

	void onStartRequest();

}
