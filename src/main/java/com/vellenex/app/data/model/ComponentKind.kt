/*
 * Four fixed component kinds, each with no fields attached.
 */
package com.vellenex.app.data.model

enum class ComponentKind { Task, Product, Service, ClinicalRef }
