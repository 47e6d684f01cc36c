package com.norneno.data.dto.history

import app.core.ui.common.titlelist.items.TextTitleListItem
import com.norneno.data.dto.textdata.TextDataModelName

/** A summary row of an order's details (discount, total, bonuses). */
class OrderTitleModel(model: TextDataModelName, title: String, value: String) : TextTitleListItem(model, title, value)
