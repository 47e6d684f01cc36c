package com.norneno.presentation.base.view.titlelist

import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType

/** One row of a TitleListView: the field it stands for, its title and how it takes its value. */
interface TitleModel {
    val modelName: TextDataModelName
    val title: String
    /**
     * EDIT unless the model says otherwise.
     */
    val inputType: InputType get() = InputType.EDIT
    /** The value the row starts with; null leaves it empty. */
    val value: String? get() = null
    /**
     * false makes the field take several lines of text.
     */
    val singleLine: Boolean get() = true
    /** An explicit icon; 0 lets TextDataManager.iconFor choose one. */
    val icon: Int get() = 0
    val message: String? get() = null

    fun textDataType(): TextDataType? = null
    /**
     * Null unless the model gives a mask.
     */
    fun forcePhoneMask(): String? = null
    /** A CLICK row answers taps and shows its arrow. */
    fun switchClick(): Boolean = true
    /**
     * false unless the model overrides it.
     */
    fun requiredModel(): Boolean = false
    fun textValueBold(): Boolean? = null
    fun textColor(): Int = 0
    /**
     * true unless the model overrides it.
     */
    fun isVisible(): Boolean = true
}
