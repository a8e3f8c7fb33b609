/*
 * Media subclass that adds no fields; PhotoPresenter builds one per image file.
 */
package com.priberio.recorder.model

class Photo(id: String, name: String, path: String, size : Long, date: Long)
    : Media(id, name, path, size,date)
