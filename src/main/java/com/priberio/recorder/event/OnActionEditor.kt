/*
 * An OnCallBack subtype that declares no methods of its own.
 */
package com.priberio.recorder.event

interface OnActionEditor : OnCallBack
