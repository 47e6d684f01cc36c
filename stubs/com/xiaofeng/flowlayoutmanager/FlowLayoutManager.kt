package com.xiaofeng.flowlayoutmanager

import com.google.android.flexbox.FlexboxLayoutManager
import com.norneno.domain.App

/**
 * Stand-in for FlowLayoutManager (com.xiaofeng.android:flowlayoutmanager, not served): lays the items in
 * rows that wrap at the list's width, handing the work to flexbox's FlexboxLayoutManager (row, wrap).
 */
class FlowLayoutManager : FlexboxLayoutManager(App.instance())
