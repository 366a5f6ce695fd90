void emit(int i) {
	gl_Position = gl_in[i].gl_Position;
	fsUV = vsUV[i];
	fsNormal = vsNormal[i];
	EmitVertex();
}
