/*
 * Declares R$mipmap, an empty final class that declares no members.
 */
package com.ralrabex.schedule;

public final class R$mipmap {}
