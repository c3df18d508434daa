/*
 * An empty, deprecated AppCompatActivity subclass that adds no behaviour.
 */
package com.Prirolio.fakecall;

import android.support.v7.app.AppCompatActivity;

@Deprecated
public class FC_ActionBarActivity extends AppCompatActivity {}
