package app.network2

typealias NodeProvider = NodeListLoader
