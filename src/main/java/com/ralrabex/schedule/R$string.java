/*
 * Declares R$string, an empty final class with no fields or methods.
 */
package com.ralrabex.schedule;

public final class R$string {}
