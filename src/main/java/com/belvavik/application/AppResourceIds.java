/*
 * Declares an empty, final holder class with no fields or methods.
 */
package com.belvavik.application;

public final class AppResourceIds {

}
