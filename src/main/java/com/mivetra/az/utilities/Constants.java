package com.mivetra.az.utilities;

/**
 * Interface fields are implicitly public static final. Document types use 1 to 3
 * (Request.getDocuments) and menu ids 1 to 4 (MainActivity.showMenu).
 */
public interface Constants {

    final String TAGS = "com.mivetra.az";
    final String PREF_NAME = "com.mivetra.az";
    final String PREF_LANGUAGE_KEY = "pref_language_key";
    final int FREE_DOC = 1;
    final int LAST_DOC = 2;
    final int SEARCHED_DOC = 3;
    final int MENU_ITEM_ACCOUNT = 1;
    final int MENU_ITEM_SETTINGS = 2;
    final int MENU_ITEM_SAVE = 3;
    final int MENU_ITEM_EMAIL = 4;
}
