/*
 * Makes the response store a CacheManager with no members of its own.
 */
package app.storage

import app.cache.CacheManager

interface Store : CacheManager
