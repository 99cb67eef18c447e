package com.GalmeLio.Legions.en;

// SCell is declared as an inner class of LocationUtils.
