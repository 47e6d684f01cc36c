package app.core.ui.common.titlelist.items

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleModel

/** A row that shows a value under its title (TEXT), or a tappable one (CLICK). */
open class TextTitleListItem(
    override val modelName: TextDataModelName,
    override val title: String,
    override val value: String?,
    override val inputType: InputType = InputType.TEXT
) : TitleModel
