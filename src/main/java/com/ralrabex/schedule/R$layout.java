/*
 * Declares R$layout, an empty final class in this package, with no members.
 */
package com.ralrabex.schedule;

public final class R$layout {}
