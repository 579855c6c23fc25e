/*
 * Three page kinds: Health, Clinical and Transaction.
 */
package com.vellenex.app.core.subject

enum class PageKind { Health, Clinical, Transaction }
