package com.intellij.httpClient.http.request

import reactor.netty.resources.LoopResources

/** Application service: the event loop (daemon threads) that every request runs on. */
class HttpClientEventLoopHolder {
  val eventLoop: LoopResources = LoopResources.create("http-client")
}
