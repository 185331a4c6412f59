/*
 * Declares R$color, an empty final class in the app package with no members.
 */
package com.ralrabex.schedule;

public final class R$color {}
