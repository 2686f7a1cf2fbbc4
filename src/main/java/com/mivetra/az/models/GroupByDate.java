/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.mivetra.az.models;

public class GroupByDate {

}
