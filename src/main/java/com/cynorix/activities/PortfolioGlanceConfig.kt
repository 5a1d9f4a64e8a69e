package com.cynorix.activities
