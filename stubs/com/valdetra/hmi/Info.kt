// Stand-in for the web HMI library's message: an event and its value sent by the page.
package com.valdetra.hmi

data class Info(val event: String?, val value: String?)
