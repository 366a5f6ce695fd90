// Only the depth of the skinned model goes into the shadow map.
void main() {
	gl_Position = gl_ModelViewProjectionMatrix * skinnedPosition();
}
