package com.zalnevia.module

// TEMPORARY placeholder until the UI lands (replaced by the real MainActivity).
class MainActivity : android.app.Activity()
