/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvaren.klapp.app.global;

public class StyleHandler {
}
