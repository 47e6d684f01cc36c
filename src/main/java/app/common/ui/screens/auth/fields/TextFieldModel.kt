package app.common.ui.screens.auth.fields

import app.core.ui.views.inputs.models.InputModel

/** The registration form's row model, the same as the sign-in form's. */
typealias TextFieldModel = InputModel
