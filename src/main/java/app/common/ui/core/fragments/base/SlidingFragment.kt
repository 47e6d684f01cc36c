package app.common.ui.core.fragments.base

import app.core.presentation.base.fragment.BaseFragment

/** A screen that slides in from the side when it opens over another one. */
abstract class SlidingFragment : BaseFragment()
