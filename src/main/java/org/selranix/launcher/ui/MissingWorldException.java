/*
 * An unchecked exception with no fields or message of its own.
 */
package org.selranix.launcher.ui;

public class MissingWorldException extends RuntimeException {

}
