/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.fulong.task.src;

public final class SourceTaskHolder {
}
