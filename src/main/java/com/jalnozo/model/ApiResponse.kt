package com.jalnozo.model

/** The app's one response wrapper, for answers whose data isn't read. */
typealias ApiResponse = com.jalnozo.jshfjksgpp.ApiResponse<Any?>
