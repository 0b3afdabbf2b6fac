package com.pelmerex.expressextension4868.Controller

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.pelmerex.expressextension4868.R

/**
 * Started for result 108 by ReturnBaseActivity and DashboardActivity. It finishes with 888 to edit
 * the tax professional profile or 999 to go to the dashboard; back gives RESULT_CANCELED.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        onClickListener()
    }

    private fun onClickListener() {
        findViewById<Button>(R.id.editTaxProfessionalBtn).setOnClickListener {
            setResult(888)
            finish()
        }

        findViewById<Button>(R.id.goToDashboardBtn).setOnClickListener {
            setResult(999)
            finish()
        }
    }
}
