package com.GalmeLio.Legions.en;

// SItude is declared as an inner class of LocationUtils.
