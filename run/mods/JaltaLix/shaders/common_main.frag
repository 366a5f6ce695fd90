void main() {
	gl_FragColor = shade();
}
