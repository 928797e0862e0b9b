/*
 * Declares an empty class with no fields or methods.
 */
package com.zalrevia.ott.activity;

public class Cashpay {
}
