package com.norneno.data.dto

/** The kind of a field's text where its name does not tell it. */
enum class TextDataType { PHONE }
