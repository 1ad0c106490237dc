/*
 * Holds one saved label's text for LabelAdapter; the text may be null.
 */
package com.example.calendar.module.bean

class LabelBean(var labelContent: String?)
