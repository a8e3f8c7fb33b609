/*
 * Declares an empty public class with no fields or methods.
 */
package com.priberio.recorder;

public class DataBindingInfo
{
}
