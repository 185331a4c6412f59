/*
 * Declares R$xml, an empty final class in the app package, without members.
 */
package com.ralrabex.schedule;

public final class R$xml {}
