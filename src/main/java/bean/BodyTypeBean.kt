/*
 * Holds one body type choice: a name and an icon as Int values, plus whether it is checked.
 */
package bean

data class BodyTypeBean(val name: Int, val icon: Int, val isCheck: Boolean)
