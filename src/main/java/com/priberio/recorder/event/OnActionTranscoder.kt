/*
 * Empty OnCallBack subtype, usable as a presenter's callback type.
 */
package com.priberio.recorder.event

interface OnActionTranscoder : OnCallBack
