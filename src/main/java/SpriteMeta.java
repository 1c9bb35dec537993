final class SpriteMeta {
}
