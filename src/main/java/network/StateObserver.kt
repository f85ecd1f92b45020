package network

typealias StateObserver<T> = androidx.lifecycle.Observer<T>
