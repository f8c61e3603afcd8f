/*
 * Checked exception with an optional message and no added state.
 */
package com.caldalix.monis.monismobile.Utils;

public class MDSException extends Exception
{
    public MDSException()
    {
        super();
    }

    public MDSException(String message)
    {
        super(message);
    }
}
