/*
 * Open base with mutable fields, extended by Photo and Video.
 */
package com.priberio.recorder.model

open class Media(var id: String, var name: String, var path: String, var size : Long, var date: Long)
