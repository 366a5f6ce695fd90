// The material's colour, times its texture when it has one, under a simple light.
vec4 shade() {
	vec4 color = (pureColor == 1 || useTexture == 0) ? glColor : texture(diffuseTexture, fsUV) * glColor;
	float light = 0.6 + 0.4 * max(dot(normalize(fsNormal), normalize(lightPos)), 0.0);
	return vec4(color.rgb * light, color.a);
}
