package com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg

/** EventBus event: 1 logged in, -1 logged out by an expired token, 100 a bill saved. */
class BillChangeEvent(val tag: Int)
