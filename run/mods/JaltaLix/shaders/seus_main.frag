// A shader pack's colour buffer is its first draw buffer.
void main() {
	gl_FragData[0] = shade();
}
