// Stand-in for miuix (top.yukonga.miuix.kmp, not served by any registry): the icon namespaces; the
// icons themselves are material-icons-core vectors (see icons/).
package top.yukonga.miuix.kmp.icon

object MiuixIcons {
    object Useful
    object Basic
}
