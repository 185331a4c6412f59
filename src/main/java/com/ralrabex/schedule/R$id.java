/*
 * Declares R$id, an empty final class; it holds no members at all.
 */
package com.ralrabex.schedule;

public final class R$id {}
