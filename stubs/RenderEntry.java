// Stands in for a jaclib row-drawing entry the jaclib texture interface names.
final class RenderEntry {
}
