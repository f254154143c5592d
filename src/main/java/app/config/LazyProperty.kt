package app.config

/**
 * Свойство, значение которого вычисляется при первом обращении
 */
fun <T> lazyProperty(initializer: () -> T): Lazy<T> = lazy(initializer)
