package com.cynorix.activities

/**
 * File-private, so it does not clash with the TAG in PortfolioSelectionActivity.kt.
 */
private const val TAG = "SingleAssetConfig"
