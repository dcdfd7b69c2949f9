/*
 * Base activity that, in onCreate, gets an activity-scoped IdentificationViewModel and exposes it
 * to subclasses through a lateinit field.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.identification.viewmodel.IdentificationViewModel

open class BaseViewModelActivity : AppCompatActivity() {
    lateinit var gallazaMainViewModel: IdentificationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field stays unset until this line runs, so subclass code must call super.onCreate
        // before reading it.
        gallazaMainViewModel = ViewModelProviders.of(this).get(IdentificationViewModel::class.java)

    }
}
