/*
 * Declares R$style, an empty final class; nothing is declared inside it.
 */
package com.ralrabex.schedule;

public final class R$style {}
