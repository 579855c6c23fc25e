/*
 * Plain set of states for a group member; the constants carry no data.
 */
package com.vellenex.app.data.mock

enum class GroupMemberStatus { Active, Invited, Disabled }
