void main() {
	vec4 position;
	vec3 normal;
	vec2 uv;
	skin(position, normal, uv);
	passOn(normal, uv);
	gl_Position = gl_ModelViewProjectionMatrix * position;
}
